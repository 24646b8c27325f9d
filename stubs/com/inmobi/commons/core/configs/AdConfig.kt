// Stand-in for the InMobi ad configuration; plain replacement so the project's code runs.
package com.inmobi.commons.core.configs

class AdConfig
