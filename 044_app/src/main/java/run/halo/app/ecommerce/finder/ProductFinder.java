package run.halo.app.ecommerce.finder;

import java.util.Map;

import reactor.core.publisher.Mono;

import run.halo.app.ecommerce.model.ProductResponse;
import run.halo.app.extension.ListResult;

/**
 * Ecommerce 产品查询聚合服务。
 */
public interface ProductFinder {

    /**
     * 分页查询产品。
     */
    Mono<ListResult<ProductResponse>> list(Map<String, Object> params);

    /**
     * 根据 Handle 获取已发布产品的详情。
     */
    Mono<ProductResponse> getByHandle(String handle);
}
