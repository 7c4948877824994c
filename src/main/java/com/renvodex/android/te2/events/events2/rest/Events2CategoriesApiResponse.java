/*
 * Body of a categories reply: a list of categories, each with an id and a name.
 */
package com.renvodex.android.te2.events.events2.rest;

import java.util.List;

public class Events2CategoriesApiResponse {

    public List<Category> categories;

    public static class Category {
        public String id;
        public String name;
    }
}
