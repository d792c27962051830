/*
 * Chat-message storage on the reflective base DAO: each method forwards to a base insert, query or
 * delete on the table named after ChatMessageModel. Conditions are ANDed equalities pairing each
 * column with the same-index parameter, and results come newest id first.
 */
package com.dalnovo.db.dao;

import com.dalnovo.db.op.LyBaseDao;
import com.dalnovo.model.ChatMessageModel;

import java.util.List;

public class ChatMessageDao extends LyBaseDao<ChatMessageModel>
{
    public void saveChatMessage(ChatMessageModel chatMessageModel)
    {
        base_insert(chatMessageModel);
    }

    /*
    *自定义查询条件，求且
     */
    public List<ChatMessageModel> getChatMessages(String[] conditions, String[] params)
    {
        return base_query(conditions, params);
    }

    /*
    * 删除一条
     */
    public void delChatMessage(String column, String value)
    {
        base_delete(column, value);
    }
    /*
    * 自由条件，删除且
     */
    public void delChatMessage(String[] columns, String[] values)
    {
        base_delete(columns, values);
    }

    /*
    * 查询全部
     */
    public List<ChatMessageModel> getAllMessage(){
        // Empty arrays build an empty where clause, so every row is returned.
        return base_query(new String[]{},new String[]{});
    }
    public List<ChatMessageModel> getChatMessages(String id,String data)
    {
        // id is bound to the id column and data to the data column.
        return base_query(new String[]{"id","data"}, new String[]{id,data});
    }
}
