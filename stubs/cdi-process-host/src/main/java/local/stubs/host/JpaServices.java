/*
 * Stand-in for the container's JPA integration: fills @PersistenceContext and @PersistenceUnit
 * injection points from the persistence units on the class path, on the process engine's DataSource.
 */
package local.stubs.host;

import java.util.HashMap;
import java.util.Map;

import javax.enterprise.inject.spi.InjectionPoint;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceUnit;
import javax.sql.DataSource;

import org.jboss.weld.injection.spi.JpaInjectionServices;
import org.jboss.weld.injection.spi.ResourceReference;
import org.jboss.weld.injection.spi.ResourceReferenceFactory;

class JpaServices implements JpaInjectionServices {

    private final DataSource dataSource;

    private final Map<String, EntityManagerFactory> factories = new HashMap<>();

    JpaServices(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    private synchronized EntityManagerFactory factory(String unitName) {
        String name = unitName.isEmpty() ? null : unitName;
        return factories.computeIfAbsent(unitName, key -> Persistence.createEntityManagerFactory(name,
            Map.of("javax.persistence.nonJtaDataSource", dataSource)));
    }

    @Override
    public ResourceReferenceFactory<EntityManager> registerPersistenceContextInjectionPoint(InjectionPoint injectionPoint) {
        String unitName = injectionPoint.getAnnotated().getAnnotation(PersistenceContext.class).unitName();
        return () -> reference(factory(unitName).createEntityManager());
    }

    @Override
    public ResourceReferenceFactory<EntityManagerFactory> registerPersistenceUnitInjectionPoint(InjectionPoint injectionPoint) {
        String unitName = injectionPoint.getAnnotated().getAnnotation(PersistenceUnit.class).unitName();
        return () -> reference(factory(unitName));
    }

    private static <T> ResourceReference<T> reference(T instance) {
        return new ResourceReference<T>() {
            @Override
            public T getInstance() {
                return instance;
            }

            @Override
            public void release() {
                if (instance instanceof EntityManager) {
                    ((EntityManager) instance).close();
                }
            }
        };
    }

    @Override
    public synchronized void cleanup() {
        factories.values().forEach(EntityManagerFactory::close);
        factories.clear();
    }
}
