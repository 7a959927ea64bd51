/*
 * Reads users through UserRepository. findAll returns every row, and loadUserByUsername serves
 * Spring Security's sign-in by looking the account up by e-mail.
 */
package com.selsaren.renttrackeriknsa.Services;

import com.selsaren.renttrackeriknsa.Entity.User;
import com.selsaren.renttrackeriknsa.Repository.UserRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
public class UserServices implements UserDetailsService {

    @Autowired
    private UserRepository userRepository;

    public List<User> findAll() {
        return userRepository.findAll();
    }

    // sign-in over the users table: the e-mail is the user name
    @Override
    public UserDetails loadUserByUsername(String email) {
        User user = userRepository.findByEmail(email);
        // An unknown e-mail must end in UsernameNotFoundException, not a null return, for Spring
        // Security to treat it as a failed sign-in.
        if (user == null) {
            throw new UsernameNotFoundException(email);
        }
        // The stored password goes to Spring Security as it is, for comparison with the typed one.
        // No authorities are granted, so the signed-in user has no roles.
        return new org.springframework.security.core.userdetails.User(user.getEmail(), user.getPassword(),
                AuthorityUtils.NO_AUTHORITIES);
    }
}
