/*
 * Holds a batch of index documents bound for one index name and type name, each entry an
 * IndexDocContentVo carrying an id and a map of field values, plus a retry count for update
 * conflicts. Callers build it through either constructor, add entries with addContent or
 * setContents, then call validate before use. validate and throwErrorTip share the message
 * template and logger, so every failed check logs and throws the same message naming the index and
 * type. toString lists at most ten entries, however large the batch.
 */
package com.brasanor.huieryun.opensearch.vo;

import com.brasanor.lang.BusinessRuntimeException;
import com.brasanor.vo.BaseVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <strong>实现功能:</strong>
 * <p>1.存储索引文档内容数据</p>
 *
 */
@ApiModel(value = "IndexDocumentVo", description = "索引文档")
public class IndexDocumentVo extends BaseVo {
    
    /**
     * 序列化版本号
     */
    protected static final long serialVersionUID = -3570920136166523018L;
    
    /**
     * Shared by all instances; throwErrorTip writes each validation failure here before throwing.
     */
    protected static final Logger logger = LoggerFactory.getLogger(IndexDocumentVo.class);
    
    /**
     * Two %s slots, filled by throwErrorTip with indexName and then typeName; adding a slot
     * without adding an argument there would make String.format throw.
     */
    protected static final String DATA_INVALID = "上传数据传入参数不合法：indexName=%s typeName=%s";
    
    /**
     * 索引名称
     */
    @ApiModelProperty("索引文档名称")
    protected String indexName;
    
    /**
     * 索引类型名称
     */
    @ApiModelProperty("索引文档类型名称")
    protected String typeName;
    
    /**
     * 索引数据内容
     */
    @ApiModelProperty("索引文档内容")
    protected List<IndexDocContentVo> contents;

    /**
     * 索引更新冲突重试次数
     */
    @ApiModelProperty("索引更新冲突重试次数，默认为0次")
    protected int retryOnConflict = 0;
    
    /**
     * 
     * <p>初始化索引名称、名类</p>
     * @param indexName 索引名称
     * @param typeName 索引类型名
     */
    public IndexDocumentVo(String indexName, String typeName) {
        // Leaves contents null; addContent creates the list on first use, and validate rejects the
        // object until at least one entry is present.
        this.indexName = indexName;
        this.typeName = typeName;
    }
    
    /**
     * 
     * <p>初始化索引名称、类型名及内容</p>
     * @param indexName 索引名称
     * @param typeName 索引类型名
     * @param contents 索引内容
     */
    public IndexDocumentVo(String indexName, String typeName, List<IndexDocContentVo> contents) {
        this.indexName = indexName;
        this.typeName = typeName;
        // Stores the caller's list itself, so later addContent calls append to that same list and
        // changes the caller makes to it show up here.
        this.contents = contents;
    }
    
    /**
     * 获取索引名称
     * @return 返回indexName
     */
    public final String getIndexName() {
        return indexName;
    }
    
    /**
     * 设置索引名称
     * @param indexName
     */
    public final void setIndexName(String indexName) {
        this.indexName = indexName;
    }
    
    /**
     * 获取索引类型名
     * @return 返回typeName
     */
    public final String getTypeName() {
        return typeName;
    }
    
    /**
     * 设置索引类型名
     * @param typeName
     */
    public final void setTypeName(String typeName) {
        this.typeName = typeName;
    }
    
    /**
     * 获取索引内容
     * @return 返回contents
     */
    public final List<IndexDocContentVo> getContents() {
        // Returns the stored list, not a copy, so edits made through it change this object's
        // contents.
        return contents;
    }
    
    /**
     * 设置索引内容
     * @param contents
     */
    public final void setContents(List<IndexDocContentVo> contents) {
        this.contents = contents;
    }
    
    /**
     * 获取更新冲突重试次数
     * @return retryOnConflict
     */
    public int getRetryOnConflict() {
    
        return retryOnConflict;
    }

    /**
     * 设置更新冲突重试次数
     * @param retryOnConflict 
     */
    public void setRetryOnConflict(int retryOnConflict) {
    
        this.retryOnConflict = retryOnConflict;
    }

    /**
     * 
     * <p>添加一条索引内容</p>
     * @param content
     */
    public final void addContent(IndexDocContentVo content) {
        // Lazy creation: the two-argument constructor leaves contents null, so the first add
        // creates the list; the entry itself is appended without any check.
        if (contents == null) {
            contents = new ArrayList<>();
        }
        
        contents.add(content);
    }
    
    /**
     * 
     * <p>对对象进行初步校验</p>
     * @param delete 是否为删除操作，删除时不校验文档值
     */
    public final void validate(boolean delete) {
        // isBlank rejects null, empty and whitespace-only names, and an empty batch is rejected as
        // well. Because throwErrorTip always throws, the loop below never sees a null list.
        if (StringUtils.isBlank(indexName) || StringUtils.isBlank(typeName) || 
                contents == null || contents.isEmpty()) {
            throwErrorTip();
        }
        
        for (IndexDocContentVo content : contents) {
            // Every entry needs a non-blank id, even when deleting.
            if (StringUtils.isBlank(content.getIndexId())) {
                throwErrorTip();
            }
            
            // For writes each entry must carry at least one field value; for deletes only ids
            // matter. For example, an entry with id "a" and a null map passes validate(true) but
            // makes validate(false) throw.
            if (!delete && (content.getDocValueMap() == null || content.getDocValueMap().isEmpty())) {
                throwErrorTip();
            }
        }
    }
    
    /**
     * 
     * <p>拼装错误信息</p>
     */
    protected final void throwErrorTip() {
        // Builds the message from the current names, which String.format prints as "null" when
        // they are null.
        String message = String.format(DATA_INVALID, indexName, typeName);
        // Logged first, so the failure is recorded even if the caller catches the exception.
        logger.error(message);
        // 不合法，报错
        throw new BusinessRuntimeException(message);
    }
    
    
    @Override
    public String toString() {
        // Caps the entries printed: with 25 entries, subList(0, min(25, 10)) shows only the first
        // ten; with 3 entries all three are shown.
        final int maxLen = 10;
        StringBuilder builder = new StringBuilder();
        builder.append("IndexDocumentVo [");
        // Null fields are left out rather than printed; when contents is null the text keeps a
        // trailing ", " before the closing bracket.
        if (indexName != null) {
            builder.append("indexName=").append(indexName).append(", ");
        }
        if (typeName != null) {
            builder.append("typeName=").append(typeName).append(", ");
        }
        if (contents != null) {
            builder.append("contents=").append(contents.subList(0, Math.min(contents.size(), maxLen)));
        }
        builder.append("]");
        return builder.toString();
    }
    
}
