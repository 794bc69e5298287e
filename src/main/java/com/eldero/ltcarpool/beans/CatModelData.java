/*
 * A reply with pick lists: driving_age, car_color and car_year as id/name pairs, and car_model
 * entries whose son_list nests further id/name pairs under each model.
 */
package com.eldero.ltcarpool.beans;

import java.util.ArrayList;

public class CatModelData {
    public int status;
    public String info;
    public CatModel data;

    public static class CatModel {
        public ArrayList<ModelBean> driving_age, car_color, car_year;
        public ArrayList<ModelCar> car_model;
    }

    public static class ModelBean {
        public String id, name;
    }

    public static class ModelCar {
        public String id, name;
        public ArrayList<ModelBean> son_list;
    }
}
