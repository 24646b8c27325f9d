package ads

/** An ad that an ad loader can load. */
interface Ad
