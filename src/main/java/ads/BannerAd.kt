package ads

/** An ad shown in a banner slot of the given size. Implementations are ViewGroups. */
interface BannerAd : Ad {
    fun getBannerWidth(): Int

    fun getBannerHeight(): Int
}
