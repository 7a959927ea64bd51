/*
 * Handler in group g whose route text lists x and y; the spaces around them are dropped when the
 * routes are split.
 */
package com.ellerix.dispatchtest.grouped;

import com.ellerix.component.autoconfigure.dispatch.anno.DispatchGroup;
import com.ellerix.component.autoconfigure.dispatch.anno.DispatchHandler;
import com.ellerix.component.autoconfigure.dispatch.interfaces.OneGenericInterface;

@DispatchGroup("g")
@DispatchHandler(route = " x,y ")
public class XyHandler implements OneGenericInterface<String> {
}
