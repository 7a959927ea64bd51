package run.halo.app.ecommerce.model;

import tools.jackson.core.type.TypeReference;

import run.halo.app.ecommerce.config.DefaultJsonColumn;

/**
 * The settings of a virtual delivery configuration, stored as one JSON column.
 */
public class VirtualDeliveryConfigColumn extends DefaultJsonColumn<VirtualDeliveryConfigData> {

    public VirtualDeliveryConfigColumn() {
        super(new TypeReference<>() {
        });
    }

    public static VirtualDeliveryConfigColumn create(VirtualDeliveryConfigData data) {
        var column = new VirtualDeliveryConfigColumn();
        column.setData(data);
        return column;
    }
}
