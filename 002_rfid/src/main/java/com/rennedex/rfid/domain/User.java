/*
 * JPA user entity that also acts as Spring Security UserDetails. getPassword runs the stored
 * password through PasswordMgmtUtil.decrypt, while setNewpassword runs PasswordMgmtUtil.encrypt
 * into a transient field. Roles come from eagerly loaded UserRole rows. getAuthorities expands
 * each role string into granted authorities, with higher roles implying lower ones. The expiry,
 * lock and enabled checks all return true, so they never reject the account.
 */
package com.rennedex.rfid.domain;

import com.rennedex.rfid.helper.PasswordMgmtUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.Size;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

@Entity
@Table (name = "user")
public class User implements UserDetails {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    long id;
    String username;
    String firstName;
    String lastName;
    String email;
    // getPassword returns PasswordMgmtUtil.decrypt of this field. setPassword stores its argument
    // unchanged, unlike setNewpassword, which applies PasswordMgmtUtil.encrypt first.
    String password;
    boolean rememberme;

    // Transient: this value lives only in memory and is never written to the user table.
    @Transient
    private String newpassword;

    public boolean isRememberme() {
        return rememberme;
    }


    public void setRememberme(boolean rememberme) {
        this.rememberme = rememberme;
    }

    // Eager fetch loads roles with the user, so getAuthorities works after the session closes.
    // MERGE and REMOVE cascade to UserRole but PERSIST does not, so new roles are saved on their
    // own. @Size(min=1) asks bean validation for at least one role.
    @Size(min=1)
    @OneToMany(fetch = FetchType.EAGER, mappedBy="user", cascade={CascadeType.MERGE, CascadeType.REMOVE})
    private List<UserRole> userRoles;

    public List<UserRole> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(List<UserRole> userRoles) {
        this.userRoles = userRoles;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    // Spring Security reads this getter during authentication, so it returns the decrypted value
    // rather than the stored field.
    public String getPassword() {
        return PasswordMgmtUtil.decrypt(this.password);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNewpassword() {
        return newpassword;
    }

    // The argument passes through PasswordMgmtUtil.encrypt on the way in, so getNewpassword
    // returns that result, not what was passed.
    public void setNewpassword(String newpassword) {
        this.newpassword = PasswordMgmtUtil.encrypt(newpassword);
    }

    @Transient
    public Collection<GrantedAuthority> getAuthorities() {

        Set<GrantedAuthority> authorities = new HashSet<>();
        List<UserRole> userRoles = new ArrayList<>();
        // userRoles must not be null here. An empty list adds only ROLE_ANONYMOUS, and the loop
        // below then runs zero times.
        if(getUserRoles().size() > 0) {
            userRoles.addAll(getUserRoles());
        } else {
            authorities.add(new SimpleGrantedAuthority("ROLE_ANONYMOUS"));
        }
        // Each role adds itself plus every lower role it implies, and the HashSet drops
        // duplicates. For example, ROLE_SUPERUSER with ROLE_USER yields {ROLE_SUPERUSER,
        // ROLE_USER}. ROLE_ADMINISTRATOR alone yields ADMINISTRATOR, SUPERUSER, USER and
        // PARTY_ADMINISTRATOR.
        for (UserRole userRole : userRoles) {
            // Matching ignores case, but the granted authority uses the upper-case literal, so a
            // stored role_user still grants ROLE_USER. A null role string throws
            // NullPointerException at this call.
            if(userRole.getRole().equalsIgnoreCase("ROLE_ADMINISTRATOR")) {
                authorities.add(new SimpleGrantedAuthority("ROLE_ADMINISTRATOR"));
                authorities.add(new SimpleGrantedAuthority("ROLE_SUPERUSER"));
                authorities.add(new SimpleGrantedAuthority("ROLE_USER"));
                authorities.add(new SimpleGrantedAuthority("ROLE_PARTY_ADMINISTRATOR"));
            } else if(userRole.getRole().equalsIgnoreCase("ROLE_PARTY_ADMINISTRATOR")) {
                authorities.add(new SimpleGrantedAuthority("ROLE_SUPERUSER"));
                authorities.add(new SimpleGrantedAuthority("ROLE_USER"));
                authorities.add(new SimpleGrantedAuthority("ROLE_PARTY_ADMINISTRATOR"));
            } else if(userRole.getRole().equalsIgnoreCase("ROLE_SUPERUSER")) {
                authorities.add(new SimpleGrantedAuthority("ROLE_SUPERUSER"));
                authorities.add(new SimpleGrantedAuthority("ROLE_USER"));
            } else if(userRole.getRole().equalsIgnoreCase("ROLE_USER")) {
                authorities.add(new SimpleGrantedAuthority("ROLE_USER"));
            } else if(userRole.getRole().equalsIgnoreCase("ROLE_MOBILE")) {
                authorities.add(new SimpleGrantedAuthority("ROLE_MOBILE"));
            } else if(userRole.getRole().equalsIgnoreCase("ROLE_SHIPPER")) {
                authorities.add(new SimpleGrantedAuthority("ROLE_SHIPPER"));
            } else if(userRole.getRole().equalsIgnoreCase("ROLE_ORDER")) {
                authorities.add(new SimpleGrantedAuthority("ROLE_ORDER"));
            } else if(userRole.getRole().equalsIgnoreCase("ROLE_API")) {
                authorities.add(new SimpleGrantedAuthority("ROLE_API"));
            } else if(userRole.getRole().equalsIgnoreCase("ROLE_TOOLS")) {
                authorities.add(new SimpleGrantedAuthority("ROLE_TOOLS"));
            } else if(userRole.getRole().equalsIgnoreCase("ROLE_DRIVERADMINISTRATOR")) {
                authorities.add(new SimpleGrantedAuthority("ROLE_USER"));
                authorities.add(new SimpleGrantedAuthority("ROLE_DRIVERADMINISTRATOR"));
            } else if(userRole.getRole().equalsIgnoreCase("ROLE_DRIVERUSER")) {
                authorities.add(new SimpleGrantedAuthority("ROLE_USER"));
                authorities.add(new SimpleGrantedAuthority("ROLE_DRIVERUSER"));
            } else if(userRole.getRole().equalsIgnoreCase("ACTUATOR_ADMIN")) {
                authorities.add(new SimpleGrantedAuthority("ACTUATOR_ADMIN"));
            } else if(userRole.getRole().equalsIgnoreCase("ROLE_STAFFCASTER")) {
                authorities.add(new SimpleGrantedAuthority("ROLE_STAFFCASTER"));
            } else {
                // Any unrecognised role string becomes ROLE_ANONYMOUS rather than passing through.
                // A new role has to be added to this chain before it grants anything.
                authorities.add(new SimpleGrantedAuthority("ROLE_ANONYMOUS"));
            }
        }
        return authorities;

    }

    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

}
