/*
 * Part of the stand-ins for the vendor platform (not a vendor class): the sign-in service. Spring Security signs in
 * the users of the metadata settings (user.ID.password) with HTTP Basic; their groups are their authorities.
 */
package com.ralnoro.standin;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class MetadataUsers implements UserDetailsService {

    public UserDetails loadUserByUsername(String userId) throws UsernameNotFoundException {
        String password = Metadata.passwordOf(userId);
        if (password == null) {
            throw new UsernameNotFoundException(userId);
        }
        List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();
        for (String group : Metadata.groupsOf(userId)) {
            authorities.add(new SimpleGrantedAuthority(group));
        }
        return new User(userId, "{noop}" + password, authorities);
    }
}
