/*
 * Paged album response: a status plus a Body that gives page number, size and totals along with a
 * list of Content records. AlbumBean.change(Content) converts each record into an AlbumBean.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

import java.util.List;

public class AlbumRawTuringBean {

    /**
     * status : 0
     */

    public int status;
    public Body body;

    /**
     * Body, Content and Tag are inner, non-static classes, so creating one directly needs an
     * enclosing AlbumRawTuringBean instance.
     */
    public class Body {
        /**
         * number : 0
         * size : 30
         * totalElements : 5
         * totalPages : 1
         */

        public int number;
        public int size;
        public int totalElements;
        public int totalPages;
        public List<Content> content;
    }

    public class Content {
        /**
         * id : 37
         * name : 故事大王
         * audioTotal : 14
         * categoryId : 33
         * createTime : 1522050675999
         * updateTime : 1522056776067
         * tags : null
         * ageFrom : 1
         * ageTo : 3
         * description : 故事大王的权威专区，将各种故事类型的内容聚合在一起，给宝宝完美陪伴
         */

        public long id;
        public String name;
        public String picCover;
        public int audioTotal;
        /**
         * categoryId and id are long here; AlbumBean keeps categoryId as a long but casts id to
         * int.
         */
        public long categoryId;
        public long createTime;
        public long updateTime;
        public int ageFrom;
        public int ageTo;
        public String description;
        public List<Tag> tags;
    }
    public class Tag {
        /**
         * id : 1
         * name : 随身听
         */

        public int id;
        public String name;


    }
}
