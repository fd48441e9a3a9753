package com.belmedor.jiaxin.bean;

/**
 * 伙伴加入的群组（/user/info 的 joined_groups），只用到 gid 和 name
 */
public class JoinedGroup extends AddressGroup {
}
