/*
 * Test handler whose route list has a blank after its comma; the rules test resolves it by route
 * "b".
 */
package com.ellerix.dispatchtest.spaced;

import com.ellerix.component.autoconfigure.dispatch.anno.DispatchHandler;
import com.ellerix.component.autoconfigure.dispatch.interfaces.OneGenericInterface;

@DispatchHandler(route = "a, b")
public class AbHandler implements OneGenericInterface<String> {
}
