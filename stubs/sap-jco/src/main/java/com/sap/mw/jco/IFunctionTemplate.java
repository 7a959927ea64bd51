// Stand-in for SAP JCo 2 (not served on Maven Central): a function template of a repository.
package com.sap.mw.jco;

public interface IFunctionTemplate {
    JCO.Function getFunction();
}
