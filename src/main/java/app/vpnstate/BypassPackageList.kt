/*
 * Wraps a package-list source; the companion builds one shared instance on the first get and
 * reuses it afterwards.
 */
package app.vpnstate

class BypassPackageList private constructor(private val source: PackageListSource) : PackageListSource {

    override fun getPackages() = source.getPackages()

    companion object : LazyValue<BypassPackageList, PackageListSource>(::BypassPackageList)
}
