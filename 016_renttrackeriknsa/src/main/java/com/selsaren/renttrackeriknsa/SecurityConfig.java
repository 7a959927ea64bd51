package com.selsaren.renttrackeriknsa;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

// Form login over the users table (see Services.UserServices); only the profile needs a signed-in user.
@Configuration
public class SecurityConfig extends WebSecurityConfigurerAdapter {

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        http.authorizeRequests()
                .antMatchers("/profile").authenticated()
                .anyRequest().permitAll()
                .and().formLogin()
                .and().logout();
    }
}
