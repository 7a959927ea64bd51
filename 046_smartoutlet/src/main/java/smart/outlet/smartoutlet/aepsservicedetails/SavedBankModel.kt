package smart.outlet.smartoutlet.aepsservicedetails

/**
 * The stored bank list: one banklist row holding the server's raw bank list text and the time it
 * was fetched (epoch milliseconds as text).
 */
data class SavedBankModel(
    var id: Int = 0,
    var bank: String? = null,
    var date: String? = null
)
