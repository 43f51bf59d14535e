/*
 * Holds an employee number and name with an organization code and name, as mutable strings that
 * default to null and are set without validation.
 */
package com.example.v8475008.smat.model;

public class OSSPDetails {
    String Empno;

    String Empname;

    String OrganizationCode;

    String OrganizationName;

    public String getEmpno(){
        return this.Empno;
    }
    public void setEmpno(String Empno){
        this.Empno=Empno;
    }
    public String getEmpname(){
        return this.Empname;
    }
    public void setEmpname(String Empname){
        this.Empname=Empname;
    }
    /**
     * Accessor names shorten the field names: getOrgCode and getOrgName read OrganizationCode and
     * OrganizationName.
     */
    public String getOrgCode(){
        return this.OrganizationCode;
    }
    public void setOrgCode(String OrganizationCode){
        this.OrganizationCode=OrganizationCode;
    }
    public String getOrgName(){
        return this.OrganizationName;
    }
    public void setOrgName(String OrganizationName){
        this.OrganizationName=OrganizationName;
    }
}
