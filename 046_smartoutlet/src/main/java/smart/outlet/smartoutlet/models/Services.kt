/*
 * Eight mutable, nullable Int values named per service, all null by default, so Services() needs
 * no arguments.
 */
package smart.outlet.smartoutlet.models

data class Services(
    var payworld:Int? = null,
    var fingpay:Int? = null,
    var paytm:Int? = null,
    var payout:Int? = null,
    var dmt:Int? = null,
    var matm:Int? = null,
    var kyc:Int? = null,
    var aadharpay:Int? = null,
)
