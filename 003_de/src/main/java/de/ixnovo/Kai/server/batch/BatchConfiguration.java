/*
 * Customises Spring Batch's default infrastructure so that its job repository works on
 * batchDataSource and batchTransactionManager. It also extends the conversion service with
 * converter pairs for the application's domain types. DependsOn makes sure both beans exist before
 * this configuration is created. The conversion service is what the repository uses to store job
 * parameter values as strings and read them back, so jobs can carry these types as parameters.
 */
package de.ixnovo.Kai.server.batch;

import de.ixnovo.Kai.server.converter.BuckrToStringConverter;
import de.ixnovo.Kai.server.converter.MandantToStringConverter;
import de.ixnovo.Kai.server.converter.Standort1ToStringConverter;
import de.ixnovo.Kai.server.converter.StringToBuckrConverter;
import de.ixnovo.Kai.server.converter.StringToMandantConverter;
import de.ixnovo.Kai.server.converter.StringToStandort1Converter;
import de.ixnovo.Kai.server.converter.StringToSuchkriteriumConverter;
import de.ixnovo.Kai.server.converter.StringToUserConverter;
import de.ixnovo.Kai.server.converter.StringToWartungspaketConverter;
import de.ixnovo.Kai.server.converter.SuchkriteriumToStringConverter;
import de.ixnovo.Kai.server.converter.UserToStringConverter;
import de.ixnovo.Kai.server.converter.WartungspaketToStringConverter;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.support.DefaultBatchConfiguration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.convert.support.ConfigurableConversionService;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
@DependsOn({"batchDataSource", "batchTransactionManager"})
public class BatchConfiguration extends DefaultBatchConfiguration {
    // Each type has a ToString converter and a StringTo converter, so a parameter value that is
    // written can be converted back when it is read.
    @Autowired private MandantToStringConverter mandantToStringConverter;
    @Autowired private StringToMandantConverter stringToMandantConverter;
    @Autowired private BuckrToStringConverter buckrToStringConverter;
    @Autowired private StringToBuckrConverter stringToBuckrConverter;
    @Autowired private UserToStringConverter userToStringConverter;
    @Autowired private StringToUserConverter stringToUserConverter;
    @Autowired private Standort1ToStringConverter standort1ToStringConverter;
    @Autowired private StringToStandort1Converter stringToStandort1Converter;
    @Autowired private SuchkriteriumToStringConverter suchkriteriumToStringConverter;
    @Autowired private StringToSuchkriteriumConverter stringToSuchkriteriumConverter;
    @Autowired private WartungspaketToStringConverter wartungspaketToStringConverter;
    @Autowired private StringToWartungspaketConverter stringToWartungspaketConverter;
    @Autowired private DataSource batchDataSource;
    @Autowired protected PlatformTransactionManager batchTransactionManager;

    // Replaces the parent class's default lookup, so batch metadata tables are read and written
    // through batchDataSource.
    @Override
    protected DataSource getDataSource() {
        return batchDataSource;
    }

    // This manager is built over the same batchDataSource in BatchTransactionManagerConfig, so
    // repository updates and their transactions use one connection source.
    @Override
    public PlatformTransactionManager getTransactionManager() {
        return batchTransactionManager;
    }

    @Override
    protected ConfigurableConversionService getConversionService() {
        // Starts from the parent's service so its built-in converters stay available, then
        // registers both directions for every domain type. Removing one direction would break
        // either storing or restoring parameters of that type.
        ConfigurableConversionService conversionService = super.getConversionService();
        conversionService.addConverter(mandantToStringConverter);
        conversionService.addConverter(buckrToStringConverter);
        conversionService.addConverter(stringToMandantConverter);
        conversionService.addConverter(stringToBuckrConverter);
        conversionService.addConverter(userToStringConverter);
        conversionService.addConverter(stringToUserConverter);
        conversionService.addConverter(standort1ToStringConverter);
        conversionService.addConverter(stringToStandort1Converter);
        conversionService.addConverter(suchkriteriumToStringConverter);
        conversionService.addConverter(stringToSuchkriteriumConverter);
        conversionService.addConverter(wartungspaketToStringConverter);
        conversionService.addConverter(stringToWartungspaketConverter);
        return conversionService;
    }
}
