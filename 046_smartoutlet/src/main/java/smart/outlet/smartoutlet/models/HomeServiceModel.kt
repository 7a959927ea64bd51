package smart.outlet.smartoutlet.models

/**
 * One service tile on the home page: its icon path, its title and the page it opens.
 */
data class HomeServiceModel(
    var icon: String? = null,
    var title: String? = null,
    var url: String? = null
)
