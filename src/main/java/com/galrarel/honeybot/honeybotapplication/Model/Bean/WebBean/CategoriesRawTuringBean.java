package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

import java.util.List;

/**
 * Music proxy reply to method=getCategory; each Body maps to CategoryTuringBean through
 * CategoryTuringBean.change.
 */
public class CategoriesRawTuringBean {

    /**
     * status : 200
     */

    public int status;
    public List<Body> body;

    public static class Body {
        /**
         * id : 1
         * name : 儿歌
         * coverUrl : http://media.example:20000/music/cover/cat1.jpg
         */

        public long id;
        public String name;
        public String coverUrl;
    }
}
