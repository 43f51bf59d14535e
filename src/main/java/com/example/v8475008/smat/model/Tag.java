/*
 * Describes one tag record as fourteen mutable string fields: number, date, plant, work center,
 * job task, an image flag, who tagged it, two remarks and two reviewers with matching prefixes,
 * positive and negative observations, and observed persons. Each getter returns its field
 * unchanged and each setter overwrites it without checks, so fields never set read as null.
 */
package com.example.v8475008.smat.model;

public class Tag {
    String TagNo;
    /**
     * The date is held as plain text, so this class neither parses nor enforces any date format.
     */
    String TaggedDate;
    String Plant;
    String WorkCenter;
    String JobTask;
    /**
     * Stored as a String rather than a boolean, so any value, including null, passes through
     * unchanged.
     */
    String HasImage;
    String TaggedBy;
    String SFRemarks;
    String FHRemarks;
    String SFReviewer;
    String FHReviewer;
    /**
     * Each observation field and ObservedPersons holds a single string, not a collection.
     */
    String PositiveObservations;
    String NegativeObservations;
    String ObservedPersons;

    public String getTagNo(){return this.TagNo;}
    public void setTagNo(String TagNo){this.TagNo=TagNo;}

    public String getTaggedDate(){return this.TaggedDate;}
    public void setTaggedDate(String TaggedDate){this.TaggedDate=TaggedDate;}

    public String getPlant(){return this.Plant;}
    public void setPlant(String Plant){this.Plant=Plant;}

    public String getWorkCenter(){return this.WorkCenter;}
    public void setWorkCenter(String WorkCenter){this.WorkCenter=WorkCenter;}

    public String getJobTask(){return this.JobTask;}
    public void setJobTask(String JobTask){this.JobTask=JobTask;}

    public String getHasImage(){return this.HasImage;}
    public void setHasImage(String HasImage){this.HasImage=HasImage;}

    public String getTaggedBy(){return this.TaggedBy;}
    public void setTaggedBy(String TaggedBy){this.TaggedBy=TaggedBy;}

    public String getSFRemarks(){return this.SFRemarks;}
    public void setSFRemarks(String SFRemarks){this.SFRemarks=SFRemarks;}

    public String getFHRemarks(){return this.FHRemarks;}
    public void setFHRemarks(String FHRemarks){this.FHRemarks=FHRemarks;}

    public String getSFReviewer(){return this.SFReviewer;}
    public void setSFReviewer(String SFReviewer){this.SFReviewer=SFReviewer;}

    public String getFHReviewer(){return this.FHReviewer;}
    public void setFHReviewer(String FHReviewer){this.FHReviewer=FHReviewer;}

    public String getPositiveObservations(){return this.PositiveObservations;}
    public void setPositiveObservations(String PositiveObservations){this.PositiveObservations=PositiveObservations;}

    public String getNegativeObservations(){return this.NegativeObservations;}
    public void setNegativeObservations(String NegativeObservations){this.NegativeObservations=NegativeObservations;}

    public String getObservedPersons(){return this.ObservedPersons;}
    public void setObservedPersons(String ObservedPersons){this.ObservedPersons=ObservedPersons;}
}
