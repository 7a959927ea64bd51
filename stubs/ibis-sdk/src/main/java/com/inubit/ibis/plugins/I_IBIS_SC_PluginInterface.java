// Stand-in for the BPM server's plugin SDK: a connector plugin whose connection can be tested.
package com.inubit.ibis.plugins;

import com.inubit.ibis.plugins.utils.IBISPluginPropertyHandler;
import com.inubit.ibis.utils.InubitException;

public interface I_IBIS_SC_PluginInterface extends I_IBISPluginInterface {

    /**
     * Checks the given configuration; throws when the plugin cannot work with it.
     */
    void testConnection(IBISPluginPropertyHandler properties) throws InubitException;
}
