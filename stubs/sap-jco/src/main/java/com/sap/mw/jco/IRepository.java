// Stand-in for SAP JCo 2 (not served on Maven Central): the repository of a client pool.
package com.sap.mw.jco;

public interface IRepository {
    IFunctionTemplate getFunctionTemplate(String name);
}
