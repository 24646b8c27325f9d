// Stand-in for a Vungle SDK download request class; plain replacement so the project's code runs.
package com.vungle.ads.internal.downloader

class i_2
