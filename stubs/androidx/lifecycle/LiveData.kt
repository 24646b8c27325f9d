// Stand-in for androidx.lifecycle's LiveData: keeps its value and a value posted from another
// thread (mPendingData) until the posted runnable moves it over. Observers are left out.
package androidx.lifecycle

open class LiveData<T> {
    @JvmField val mDataLock = Any()

    @JvmField @Volatile var mPendingData: Any? = NOT_SET

    private var data: T? = null

    fun getValue(): T? = data

    open fun setValue(value: T) {
        data = value
    }

    companion object {
        @JvmField val NOT_SET = Any()
    }
}
