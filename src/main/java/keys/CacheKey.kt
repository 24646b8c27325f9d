package keys

/** A value that the pageview store can hold and look up. */
interface CacheKey
