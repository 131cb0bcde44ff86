/*
 * Playable audio item, built either by its constructors or by change() from an
 * AudioRawBean.Content, with getters and setters over its public fields. length is filled only by
 * change().
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

public class AudioBean {



    public long id;
    public String name;
    public String audioUrl;
    public String coverUrl;
    public long length;

    public AudioBean()
    {

    }

    /**
     * Takes a boxed Long, so passing null throws NullPointerException when it is unboxed into id.
     */
    public AudioBean(Long id, String name, String audioUrl , String coverUrl) {
        this.id = id;
        this.name = name;
        this.audioUrl = audioUrl;
        this.coverUrl = coverUrl;
    }
    /**
     * Copies only id, name and download URL. Unlike change(), it leaves length at 0, and neither
     * path sets coverUrl.
     */
    public AudioBean(AudioRawBean.Content bean) {
        id = bean.id;
        name = bean.name;
        audioUrl = bean.downloadUrl;
    }  public static AudioBean change(AudioRawBean.Content bean) {
        AudioBean audio = new AudioBean();
        audio.id = bean.id;
        audio.name = bean.name;
        audio.audioUrl = bean.downloadUrl;
        audio.length = bean.duration;
        return audio;
    }
    public String getAudioUrl() {
        return this.audioUrl;
    }
    public String getCoverUrl() {
        return this.coverUrl;
    }
    public long getId() {
        return this.id;
    }
    public String getName() {
        return this.name;
    }
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Leaves out coverUrl and length.
     */
    @Override
    public String toString() {
        return "AudioBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                '}';
    }
}
