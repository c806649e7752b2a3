/*
 * Mutable VehicleState that VehicleManager builds fresh for each response, holding the vehicle and
 * a document list that it edits in place.
 */
package com.jalnoria.eber.driver.vehicle;

import com.jalnoria.eber.driver.models.Vehicle;
import com.jalnoria.eber.driver.models.datamodels.Document;

import java.util.ArrayList;
import java.util.List;

public final class VehicleInfo implements VehicleState{

   private Vehicle vehicle;

   /**
    * The list given to the constructor, kept and returned without copying, so changes made through
    * getDocuments show here too.
    */
   private final ArrayList<Document> documents;

   public VehicleInfo(Vehicle vehicle, ArrayList<Document> documents) {
       this.vehicle = vehicle;
       this.documents = documents;
   }

   @Override
   public Vehicle getVehicle() {
       return vehicle;
   }


    public final void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public final void addDocument(Document document) {
        documents.add(document);
    }

    /**
     * Clears before copying, so passing the very list this object holds would leave it empty.
     */
    public final void replaceDocuments(List<? extends Document> newDocuments) {
        documents.clear();
        documents.addAll(newDocuments);
    }

    @Override
    public List<Document> getDocuments() {
        return documents;
    }
}
