/*
 * Holds one directory user's attributes as plain strings plus a list of group names. LdapClient
 * fills it in one of two ways: through the thirteen-argument constructor, one directory attribute
 * per parameter, or, for group listings, through the no-argument constructor and the list returned
 * by getUsergroups. The password is set and read only through its own setter and getter.
 */
package com.dordaza.ldap.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserModel implements Serializable {

    private String staffId;
    private String ntAccount;
    private String department;
    private String displayName;
    private String mail;
    private String fullName;
    /**
     * Kept as the raw attribute text; no date parsing happens here.
     */
    private String hireDate;
    private String jobTitle;
    private String gender;
    private String costCenter;
    private String manager;
    /**
     * Starts as an empty list so a model built with the no-argument constructor can be added to
     * directly. The constructor and setUsergroups store the caller's list itself, so later changes
     * to that list show through here.
     */
    private List<String> usergroups = new ArrayList<String>();
    
    private String managerNtAccount;
    
    private String password;
    /**
     * Parameters follow the directory attribute names: employeeid becomes staffId, samaccountname
     * ntAccount, hiringdate hireDate and extensionAttribute8 gender. LdapClient passes group names
     * already cut out of their DNs, and a null list replaces the empty default.
     */
    public UserModel(String employeeid, String samaccountname, String department, String displayName, String mail, String fullname, String hiringdate, String jobtitle, String extensionAttribute8, String costcenter, String manager, List<String> usergroups,String managerNtAccount) {
        this.staffId = employeeid;
        this.ntAccount = samaccountname;
        this.department = department;
        this.displayName = displayName;
        this.mail = mail;
        this.fullName = fullname;
        this.hireDate = hiringdate;
        this.jobTitle = jobtitle;
        this.gender = extensionAttribute8;
        this.costCenter = costcenter;
        this.manager = manager;
        this.usergroups = usergroups;
        this.managerNtAccount = managerNtAccount;
    }

    /**
     * Leaves every string null and the group list empty; getGroups relies on that empty list.
     */
    public UserModel() {
        
    }

    
    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setNtAccount(String ntAccount) {
        this.ntAccount = ntAccount;
    }

    public String getNtAccount() {
        return ntAccount;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDepartment() {
        return department;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getMail() {
        return mail;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setHireDate(String hireDate) {
        this.hireDate = hireDate;
    }

    public String getHireDate() {
        return hireDate;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setCostCenter(String costCenter) {
        this.costCenter = costCenter;
    }

    public String getCostCenter() {
        return costCenter;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getManager() {
        return manager;
    }

    /**
     * Passing null here makes getUsergroups return null, so any later add to that list would fail.
     */
    public void setUsergroups(List<String> usergroups) {
        this.usergroups = usergroups;
    }

    public List<String> getUsergroups() {
        return usergroups;
    }

    public void setManagerNtAccount(String managerNtAccount) {
        this.managerNtAccount = managerNtAccount;
    }

    public String getManagerNtAccount() {
        return managerNtAccount;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
