/*
 * Pairs a string id with a MicroApps value, starting as "NONE" and MicroApps.ERROR. equals and
 * hashCode both use the two fields, so equal objects also hash alike and work as map keys.
 */
package me.welretor.model;

import java.io.Serializable;

import me.welretor.api.MicroApps;

public class MicroAppsProperty implements Serializable {

    private String id = "NONE";
    private MicroApps microApps = MicroApps.ERROR;

    public String getId(){
        return id;
    }

    public void setId(String id){
        this.id = id;
    }

    public MicroApps getMicroApps(){
        return microApps;
    }

    public void setMicroApps(MicroApps microApps){
        this.microApps = microApps;
    }

    @Override
    public int hashCode(){
        int result = (id != null ? id.hashCode() : 0);
        // Standard 31-multiplier combine; a null id or null microApps adds 0.
        return 31 * result + (microApps != null ? microApps.hashCode() : 0);
    }

    @Override
    public boolean equals(Object o){
        boolean equal = true;
        if (this == o){
            equal = true;
        } else if (o == null || getClass() != o.getClass()) {
            equal = false;
        } else {
            MicroAppsProperty that = (MicroAppsProperty) o;
            if (id != null ? !id.equals(that.id) : that.id != null){
                equal = false;
            }
            else if (microApps != that.microApps){
                equal = false;
            }
        }
        return equal;
    }
}
