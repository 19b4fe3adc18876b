/*
 * Supplies a list of package names each time getPackages is called.
 */
package app.vpnstate

interface PackageListSource {
    fun getPackages(): List<String>
}
