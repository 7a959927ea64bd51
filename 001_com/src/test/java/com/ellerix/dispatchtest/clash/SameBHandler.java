/*
 * The second handler claiming route same in the default group, the duplicate the clash test
 * expects.
 */
package com.ellerix.dispatchtest.clash;

import com.ellerix.component.autoconfigure.dispatch.anno.DispatchHandler;
import com.ellerix.component.autoconfigure.dispatch.interfaces.OneGenericInterface;

@DispatchHandler(route = "same")
public class SameBHandler implements OneGenericInterface<String> {
}
