/*
 * One transaction row in which every field may be null, and amount, commission and balance are
 * held as strings.
 */
package smart.outlet.smartoutlet.transactionhistorydetails

/**
 * Every field has a default, so it can be built with no arguments.
 */
data class Reports(
    var id: Int? = null,
    var date: String? = null,
    var provider: String? = null,
    var number: String? = null,
    var txnid: String? = null,
    var amount: String? = null,
    var commisson: String? = null,
    var totalBalance: String? = null,
    var status: String? = null
)
