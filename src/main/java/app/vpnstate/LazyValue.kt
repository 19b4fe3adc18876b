/*
 * Builds a value once from the argument passed to the first get call and returns that same value
 * on every later call, ignoring their arguments. Double-checked locking on the volatile field
 * keeps concurrent first calls from running the creator twice.
 */
package app.vpnstate

open class LazyValue<out T, in A>(creator: (A) -> T) {

    @Volatile
    private var value: T? = null

    private var creator: ((A) -> T)? = creator

    fun get(arg: A): T {
        var result = this.value
        if (result == null) {
            synchronized(this) {
                result = this.value
                if (result == null) {
                    val factory = this.creator!!
                    result = factory(arg)
                    this.value = result
                    // Dropping the creator once the value exists lets it be freed; the non-null
                    // value keeps it from being called again.
                    this.creator = null
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }
}
