/*
 * Sets up declarative transactions by method name, ordered after TransactionAutoConfiguration and
 * active when PlatformTransactionManager is on the classpath. An AspectJ pointcut advisor matches
 * Service and Repository methods in a set of packages and applies a TransactionInterceptor. That
 * interceptor uses the bean named transactionManager and every TransactionAttributeSource bean,
 * including the name-match source defined here. That source picks propagation, isolation and
 * read-only settings from the method-name prefix. Each bean can be adjusted through its
 * transaction.* properties.
 */
package org.springframework.boot.autoconfigure.transaction;

import java.util.Properties;

import org.springframework.aop.aspectj.AspectJExpressionPointcutAdvisor;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Role;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.config.TransactionManagementConfigUtils;
import org.springframework.transaction.interceptor.NameMatchTransactionAttributeSource;
import org.springframework.transaction.interceptor.TransactionAttributeSource;
import org.springframework.transaction.interceptor.TransactionInterceptor;

@Configuration
@ConditionalOnClass({ PlatformTransactionManager.class })
@AutoConfigureAfter({ TransactionAutoConfiguration.class })
public class TransactionAutoConfigurationAfter {
	// Registered under the bean name that TransactionManagementConfigUtils defines for the
	// transaction advisor, and marked as infrastructure.
	@Bean(name = TransactionManagementConfigUtils.TRANSACTION_ADVISOR_BEAN_NAME)
	@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
	@ConfigurationProperties("transaction.advisor")
	public AspectJExpressionPointcutAdvisor transactionAdvisor(
			@Qualifier(value = "transactionInterceptor") TransactionInterceptor transactionInterceptor) {

		// Matches any method of classes whose simple name ends in Service or Repository in the
		// listed packages and their subpackages; for example, repository.order.OrderService.save
		// matches the first clause, and com.repository.UserRepository.findAll matches the fourth.
		String expression = "execution(* repository..*Service.*(..)) || "
				+ "execution(* repository.jpa..*Repository.*(..)) || "
				+ "execution(* com.repository..*Service.*(..)) || "
				+ "execution(* com.repository..*Repository.*(..)) || "
				+ "execution(* org.springframework.data.repository..*Repository.*(..)) || "
				+ "execution(* org.springframework.data.jpa.repository.support..*Repository.*(..)) || "
				+ "execution(* org.springframework.batch.core.repository..*Repository.*(..)) || "
				+ "execution(* org.springframework.batch.core.repository.support..*Repository.*(..))";

		AspectJExpressionPointcutAdvisor pointcutAdvisor = new AspectJExpressionPointcutAdvisor();
		pointcutAdvisor.setExpression(expression);
		// The interceptor bean supplied here is the advice, so every matched method runs through
		// it.
		pointcutAdvisor.setAdvice(transactionInterceptor);
		return pointcutAdvisor;
	}

	@Bean
	@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
	@ConfigurationProperties("transaction.interceptor")
	public TransactionInterceptor transactionInterceptor(
			@Qualifier(value = "transactionManager") PlatformTransactionManager transactionManager,
			TransactionAttributeSource... transactionAttributeSources) {
		TransactionInterceptor transactionInterceptor = new TransactionInterceptor();
		transactionInterceptor.setTransactionManager(transactionManager);
		transactionInterceptor.setTransactionAttributeSources(transactionAttributeSources);
		return transactionInterceptor;
	}

	@Bean
	@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
	@ConfigurationProperties("transaction.attribute-source.name-match")
	public NameMatchTransactionAttributeSource nameMatchTransactionAttributeSource() {
		// NameMatchTransactionAttributeSource prefers the longest matching pattern, so findAll
		// matches both "find*" and "*" and gets the read-only READ_UNCOMMITTED setting, while save
		// matches only "*" and runs read-write with READ_COMMITTED.
		Properties attribute = new Properties();
		attribute.put("count*",
				"PROPAGATION_REQUIRED,ISOLATION_READ_UNCOMMITTED,readOnly");
		attribute.put("get*",
				"PROPAGATION_REQUIRED,ISOLATION_READ_UNCOMMITTED,readOnly");
		attribute.put("find*",
				"PROPAGATION_REQUIRED,ISOLATION_READ_UNCOMMITTED,readOnly");
		attribute.put("exist*",
				"PROPAGATION_REQUIRED,ISOLATION_READ_UNCOMMITTED,readOnly");
		attribute.put("load*",
				"PROPAGATION_REQUIRED,ISOLATION_READ_UNCOMMITTED,readOnly");
		attribute.put("*", "PROPAGATION_REQUIRED,ISOLATION_READ_COMMITTED");
		NameMatchTransactionAttributeSource transactionAttributeSource = new NameMatchTransactionAttributeSource();
		transactionAttributeSource.setProperties(attribute);
		return transactionAttributeSource;
	}
}
