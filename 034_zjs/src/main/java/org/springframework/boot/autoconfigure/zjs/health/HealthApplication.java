/*
 * Runs once after the application starts and calls health() on every HealthIndicator bean in the
 * context. It logs each indicator's outcome under a shortened bean name, then logs one overall
 * success or failure line. Any status other than UP makes the overall result a failure. The
 * results are only logged.
 */
package org.springframework.boot.autoconfigure.zjs.health;

import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.actuate.endpoint.HealthEndpoint;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.actuate.health.Status;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 服务启动后健康检测扫描类
 */
public class HealthApplication implements ApplicationRunner {

    @Autowired
    private ConfigurableApplicationContext applicationContext;

    @Autowired
    HealthEndpoint healthEndpoint;

    private static final Logger LOGGER = LoggerFactory.getLogger(HealthApplication.class);

    @Override
    public void run(ApplicationArguments applicationArguments) {
        LOGGER.info("启动健康检查方法");
        //获取所有HealthIndicator实现类
        Map<String, HealthIndicator> healthIndicators = applicationContext.getBeansOfType(HealthIndicator.class);
        //健康检测返回结果
        boolean allUp = true;
        //遍历判断每个服务是否健康
        for (Map.Entry<String, HealthIndicator> entry : healthIndicators.entrySet()) {
            Health health = entry.getValue().health();
            if (!(health.getStatus().equals(Status.UP))) {
                LOGGER.error("健康检查异常  检查项 {} 异常信息 {} ", getKey(entry.getKey()), health.toString());
                allUp = false;
            } else {
                LOGGER.info("健康检查成功  检查项 {} ", getKey(entry.getKey()));
            }
        }

        //输出健康检测结果
        if (allUp) {
            LOGGER.info("健康检查成功！");
        } else {
            LOGGER.error("健康检查失败！");
        }
    }

    /**
     * Cuts the name at the first "healthindicator", ignoring case: "diskSpaceHealthIndicator" has
     * index 9, giving "diskSpace". The index > 0 test keeps a name without that text, or one
     * starting with it (index 0), unchanged, so the result is never empty.
     */
    private String getKey(String name) {
        int index = name.toLowerCase(Locale.ENGLISH).indexOf("healthindicator");
        if (index > 0) {
            return name.substring(0, index);
        } else {
            return name;
        }
    }
}
