/*
 * Carries a location record as eight mutable strings: plant, work center and organization, each as
 * a name and code pair, plus a user code and name. Every getter returns its field and every setter
 * overwrites it with no checks, so unset fields stay null.
 */
package com.example.v8475008.smat.model;

public class LocationMaster {

    /**
     * Fields are package-private, so classes in this package can read or write them directly,
     * bypassing the accessors.
     */
    String Plant;
    String PlantCode;
    String WorkCenterCode;
    String WorkCenter;
    String OrganizationCode;
    String Organization;
    String UserCode;
    String UserName;

    public String getPlant(){return this.Plant;}
    public void setPlant(String Plant){this.Plant=Plant;}

    public String getPlantCode(){return this.PlantCode;}
    public void setPlantCode(String PlantCode){this.PlantCode=PlantCode;}

    public String getWorkCenterCode(){return this.WorkCenterCode;}
    public void setWorkCenterCode(String WorkCenterCode){this.WorkCenterCode=WorkCenterCode;}

    public String getWorkCenter(){return this.WorkCenter;}
    public void setWorkCenter(String WorkCenter){this.WorkCenter=WorkCenter;}

    public String getOrganizationCode(){return this.OrganizationCode;}
    public void setOrganizationCode(String OrganizationCode){this.OrganizationCode=OrganizationCode;}

    public String getOrganization(){return this.Organization;}
    public void setOrganization(String Organization){this.Organization=Organization;}

    public String getUserCode(){return this.UserCode;}
    public void setUserCode(String UserCode){this.UserCode=UserCode;}

    public String getUserName(){return this.UserName;}
    public void setUserName(String UserName){this.UserName=UserName;}
}
