/*
 * JPA entity for the user_role table: each row pairs one role string with the User that owns it.
 * The constants spell the same role strings that User.getAuthorities matches as literals.
 * ANONYMOUS is what getAuthorities grants for an empty role list or an unknown role.
 */
package com.rennedex.rfid.domain;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "user_role")
public class UserRole {
    private static final long serialVersionUID = 1L;
    public static final String ADMINISTRATOR = "ROLE_ADMINISTRATOR";
    public static final String USER = "ROLE_USER";
    public static final String ANONYMOUS = "ROLE_ANONYMOUS";
    public static final String PARTY_ADMINISTRATOR = "ROLE_PARTY_ADMINISTRATOR";
    public static final String SUPERUSER = "ROLE_SUPERUSER";
    public static final String MOBILEUSER = "ROLE_MOBILE";
    public static final String SHIPPERUSER = "ROLE_SHIPPER";
    public static final String ORDERUSER = "ROLE_ORDER";
    public static final String APIUSER = "ROLE_API";
    public static final String TOOLSUSER = "ROLE_TOOLS";
    public static final String DRIVERADMINISTRATOR = "ROLE_DRIVERADMINISTRATOR";
    public static final String DRIVERUSER = "ROLE_DRIVERUSER";
    public static final String ACTUATOR_ADMIN = "ACTUATOR_ADMIN";
    public static final String STAFFCASTERUSER = "ROLE_STAFFCASTER";

    @Id
    @GeneratedValue
    long id;
    /**
     * User.getAuthorities compares this case-insensitively. A value outside the strings listed
     * above turns into ROLE_ANONYMOUS there.
     */
    String role;

    /**
     * Owning side of User.userRoles, stored in the user column. Because the fetch is lazy, calling
     * getUser outside an open persistence context may fail to load the User.
     */
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="user")
    User user;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }


}
