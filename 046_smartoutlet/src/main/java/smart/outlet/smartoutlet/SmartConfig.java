/*
 * Implements WebMvcConfigurer with no overrides, so all MVC defaults stay unchanged.
 */
package smart.outlet.smartoutlet;

import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

public class SmartConfig implements WebMvcConfigurer {

}
