/*
 * Holds one bank record as a mutable data class; every field is nullable and defaults to null.
 */
package smart.outlet.smartoutlet

data class BankModel(
    var id: Int? = null,
    var bankName: String? = null,
    var ifsc: String? = null,
    var masterIfsc: String? = null,
    var iin: Int? = null,
    var isImps: Int? = null,
    var bankCode: String? = null,
    var bankIin: Int? = null,
    var isAeps: Int? = null,
    var status: Int? = null
)
