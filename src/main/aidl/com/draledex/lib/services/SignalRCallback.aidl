// Events SignalRService forwards to the bound screens. Post, comment and user arguments are JSON
// strings; ids are strings as received from the hub.
package com.draledex.lib.services;

interface SignalRCallback {
    void updateNbConnectedUsers(int nbUsers);
    void liveIsAlive(int idLive);

    void onPostPublished(String post);
    void onPostLiked(String postId, String liker);
    void onPostUnliked(String postId, String userId);
    void onPostRemoved(String postId);
    void onCommentPublished(String postId, String comment, String user);
    void onCommentLiked(String postId, String commentId, String liker);
    void onCommentUnliked(String postId, String commentId, String userId);
    void onCommentDeleted(String postId, String commentId);

    void onWorkgroupPostPublished(String groupId, String post);
    void onWorkgroupPostLiked(String groupId, String postId, String liker);
    void onWorkgroupPostUnliked(String groupId, String postId, String userId);
    void onWorkgroupPostRemoved(String groupId, String postId);
    void onWorkgroupCommentPublished(String groupId, String postId, String comment, String user);
    void onWorkgroupCommentLiked(String groupId, String postId, String commentId, String liker);
    void onWorkgroupCommentUnliked(String groupId, String postId, String commentId, String userId);
    void onWorkgroupCommentDeleted(String groupId, String postId, String commentId);
}
