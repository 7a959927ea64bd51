package in.garnemex.crm;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Component scanning starts from this package, so controllers and services must live under
 * in.garnemex.crm to be picked up.
 */
@SpringBootApplication
public class GarnemexApplication {

	public static void main(String[] args) {
		SpringApplication.run(GarnemexApplication.class, args);
	}

}
