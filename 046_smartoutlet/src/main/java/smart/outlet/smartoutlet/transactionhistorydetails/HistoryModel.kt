/*
 * Paging counts, a status code and the Reports rows that make up one page of history.
 */
package smart.outlet.smartoutlet.transactionhistorydetails

/**
 * Only reports is non-null, and it starts as an empty list.
 */
data class HistoryModel(
    var total: Int? = null,
    var pageNumber: Int? = null,
    var nextPageUrl: String? = null,
    var page: Int? = null,
    var pages: Int? = null,
    var perpage: Int? = null,
    var reports: ArrayList<Reports> = arrayListOf(),
    var status: Int? = null
)
