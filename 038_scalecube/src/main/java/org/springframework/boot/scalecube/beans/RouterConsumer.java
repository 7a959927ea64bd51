/*
 * Callback contract for an object that is handed a scalecube Router.
 */
package org.springframework.boot.scalecube.beans;

import io.scalecube.services.routing.Router;

public interface RouterConsumer {

    void setRouter(Router router);

}
