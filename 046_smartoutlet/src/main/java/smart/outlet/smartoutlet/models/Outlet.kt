/*
 * Holds one outlet's personal, identity, bank, location, KYC and status details in a mutable data
 * class.
 */
package smart.outlet.smartoutlet.models

/**
 * Every property is nullable and defaults to null, so any subset can be set and a no-argument
 * constructor exists; the generated equals, hashCode, copy and toString cover all of them.
 */
data class Outlet(var id: Int? = null, var firstName: String? = null, var lastName: String? = null,
                  var mobileNumber: String? = null, var panNumber: String? = null, var email: String? = null,
                  var pinCode: Int? = null, var userId: Int? = null, var aadhaarNumber: String? = null,
                  var bankAccountNumber: String? = null, var ifsc: String? = null, var company: String? = null,
                  var stateId: Int? = null, var districtId: String? = null, var cityId: Int? = null, var address: String? = null,
                  var lat: String? = null, var long: String? = null, var isKyc: Int? = null, var statusId: Int? = null,
                  var createdAt: String? = null, var updatedAt: String? = null, var isIcici: Int?=null)
