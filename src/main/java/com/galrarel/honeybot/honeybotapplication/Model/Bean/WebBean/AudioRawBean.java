/*
 * Paged audio response: a status and a Body that holds page number, size, totals and a list of
 * Content tracks. AudioBean.change(Content) reads each track's id, name, downloadUrl and duration;
 * tags reuse AlbumRawTuringBean.Tag.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

import java.util.List;

public class AudioRawBean {

    /**
     * status : 0
     */

    public int status;
    public Body body;


    /**
     * Inner non-static class, so even its explicit no-arg constructor needs an enclosing
     * AudioRawBean when called directly.
     */
    public class Body {
        /**
         * number : 0
         * size : 30
         * totalElements : 1
         * totalPages : 1
         */

        public int number;
        public int size;
        public int totalElements;
        public int totalPages;
        public List<Content> content;

        public Body() {
        }
    }

    public class Content {
        /**
         * id : 1037
         * name : kkkkkk
         * picCover : null
         * categoryId : 340
         * createTime : 1484024231000
         * updateTime : 1484038630000
         * description : null
         * tags : [{"id":1,"name":"随身听"}]
         * authors : null
         * performers : null
         * composers : null
         * duration : 0
         * chapter : 0
         * ageFrom : 5
         * ageTo : 3
         * categoryName : 儿歌大全
         */

        public long id;
        public String name;
        public String picCover;
        public long categoryId;
        public long createTime;
        public long updateTime;
        public String description;
        public List<String> authors;
        public List<String> performers;
        public List<String> composers;
        public String lyric;
        /**
         * Becomes AudioBean.audioUrl.
         */
        public String downloadUrl;
        public long duration;
        public int chapter;
        /**
         * The sample record has ageFrom 5 and ageTo 3, so ageFrom is not guaranteed to be the
         * lower bound.
         */
        public int ageFrom;
        public int ageTo;
        public String categoryName;
        public List<AlbumRawTuringBean.Tag> tags;

        public Content() {
        }
    }
}
