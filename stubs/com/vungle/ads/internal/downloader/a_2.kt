// Stand-in for a Vungle SDK downloader class; plain replacement so the project's code runs.
package com.vungle.ads.internal.downloader

class a_2
