package com.jalvora.id_941767531725587529.modules.mTopics;

/**
 * A topic of the topics module which the user can subscribe to (objectId is the push channel)
 */
public class MTopicItems {

    private String title;
    private String description;
    private String objectId;

    public MTopicItems(String title, String description, String objectId) {
        this.title = title;
        this.description = description;
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public String getObjectId() {
        return objectId;
    }
}
