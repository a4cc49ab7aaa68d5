/*
 * Fixed list of dictionary item types, each tied to an integer id that getId returns. The 54
 * constants use ids 1 to 54 in declaration order, with no gaps or repeats.
 */
package com.ixvarex.meetup.data;

//数据项(配置). 不要随意修改id值
public enum PMDataID {
    SDItemDictionaryTypePREFERENCE(1),                          //偏好
    SDItemDictionaryTypeCHATROOM_SHOW(2),                       //聊天室
    SDItemDictionaryTypeSMOKING(3),                             //是否吸烟
    SDItemDictionaryTypeMATCH_FILTER_SORT_BY(4),                //活跃类型筛选
    SDItemDictionaryTypeREPORT_REASON_MESSAGE(5),   //举报类型(留言)
    SDItemDictionaryTypeBODY_TYPE(6),                           //体型
    SDItemDictionaryTypePURCHASE_ITEMS(7),                      //产品
    SDItemDictionaryTypeNET_WORTH(8),                           //净资产
    SDItemDictionaryTypeWINK(9),                                //wink
    SDItemDictionaryTypeSORT_BY(10),                            //聊天室内排序
    SDItemDictionaryTypeLANGUAGE(11),                           //语言
    SDItemDictionaryTypeHAVE_PETS(12),                          //是否有宠物
    /**
     * Has its own id, 13, separate from SDItemDictionaryTypeBODY_TYPE (6), though both carry the
     * same note. Lookups must use the exact constant.
     */
    SDItemDictionaryTypeMATCH_BODY(13),                         //体型
    SDItemDictionaryTypePOSITIVE_FOR(14),
    SDItemDictionaryTypeFQA_DATA(15),                           //问号详情
    /**
     * Id 16, distinct from SDItemDictionaryTypeETHNICITY (22) further down, although the notes
     * match.
     */
    SDItemDictionaryTypeMATCH_ETHNICITY(16),                    //种族
    SDItemDictionaryTypePHYSICAL_APPERCEIVE(17),
    SDItemDictionaryTypeDELETE_ACCOUNT(18),                     //删除账户
    SDItemDictionaryTypeDELETE_ACCOUNT_REASON(19),
    SDItemDictionaryTypeREPORT_PHOTO_REASON_MESSAGE(20), //举报照片
    SDItemDictionaryTypeEDUCATION(21),                          //教育
    SDItemDictionaryTypeETHNICITY(22),                          //种族
    SDItemDictionaryTypeHEIGHT(23),                             //身高
    SDItemDictionaryTypeOCCUPATION(24),                         //职位
    SDItemDictionaryTypeREPORT_REASON(25),
    SDItemDictionaryTypeGENDER(26),                             //性别
    SDItemDictionaryTypeWANT_CHILDREN(27),                      //是否想生孩子
    SDItemDictionaryTypeEYE_COLOR(28),                          //眼睛颜色
    SDItemDictionaryTypePERSONALITY(29),                        //人格
    SDItemDictionaryTypeINCOME(30),                             //收入
    SDItemDictionaryTypeMUSIC_PREFER(31),                       //喜欢的音乐类型
    SDItemDictionaryTypeDISTANCE_PREFERENCE(32),                //距离类型
    /**
     * Id 33 is a different entry from SDItemDictionaryTypeSORT_BY (10).
     */
    SDItemDictionaryTypeCHATROOM_SORTBY(33),                    //聊天室排序
    SDItemDictionaryTypeHAVE_CHILDREN(34),                      //是否有孩子
    SDItemDictionaryTypeSAFETY_TIPS(35),                        //安全提示
    SDItemDictionaryTypeCONSTELLATION(36),                      //星座
    SDItemDictionaryTypeDISTANCE(37),                           //距离单位
    SDItemDictionaryTypeCAR_OWNER(38),                          //是否有车
    /**
     * Id 39 is a different entry from SDItemDictionaryTypeSMOKING (3).
     */
    SDItemDictionaryTypeMATCH_SMOKING(39),                      //是否吸烟（选项）
    SDItemDictionaryTypeRELIGION(40),                           //信仰
    SDItemDictionaryTypeRELATIONSHIP_STATUS(41),                //婚姻状态
    SDItemDictionaryTypeDRINKING(42),                           //喝酒习惯
    SDItemDictionaryTypePOLITICAL(43),
    SDItemDictionaryTypeFEEDBACKTOPIC(44),                      //意见反馈
    SDItemDictionaryTypePRIVACYSHOWTO(45),
    SDItemDictionaryTypeMATCH_LAST_ONLINE(46),                  //最后在线
    /**
     * Id 47 is a different entry from SDItemDictionaryTypeINCOME (30).
     */
    SDItemDictionaryTypeMATCH_INCOME(47),                       //收入
    SDItemDictionaryTypeHAIR_COLOR(48),                         //头发颜色
    SDItemDictionaryTypeUSERSTATUS(49),
    /**
     * Id 50 is a different entry from SDItemDictionaryTypeGENDER (26).
     */
    SDItemDictionaryTypeMATCH_GENDER(50),                       //性别
    SDItemDictionaryTypeLIVING_WITH(51),                        //住在一起
    SDItemDictionaryTypeAGE(52),                                //年龄
    SDItemDictionaryTypeINTEREST(53),                           //其他兴趣
    SDItemDictionaryTypeMEMBERLEVEL(54);                        //会员等级

    /**
     * Set once by the constructor and never changed afterward. Because the ids run 1 to 54 in
     * order, each id equals ordinal() plus one: the first constant has ordinal 0 and id 1. Code
     * that needs the id should still call getId rather than rely on ordinal.
     */
    private int id;

    private PMDataID(int id) {
        this.id = id;
    }

    /**
     * Returns the constant's fixed number; for example, SDItemDictionaryTypeAGE.getId() is 52.
     * Nothing here maps an int back to a constant, so that needs a scan of values().
     */
    public int getId() {
        return id;
    }
}
