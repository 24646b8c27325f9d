// Stand-in for the IronSource ad info; plain replacement so the project's code runs.
package com.ironsource.mediationsdk.adunit.adapter.utility

class AdInfo
