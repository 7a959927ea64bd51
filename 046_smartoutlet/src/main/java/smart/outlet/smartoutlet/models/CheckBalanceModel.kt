/*
 * Groups data, outlet and services sections, each defaulting to a new instance rather than null.
 */
package smart.outlet.smartoutlet.models

data class CheckBalanceModel(
    var data: Data? = Data(),
    var outlet: Outlet? = Outlet(),
    var services: Services? = Services()
)
