package com.mathworks.mlwidgets.help.reference;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.mlwidgets.help.RefTypeGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A strategy for handling if the initial result of mapping result is in the form of a class.member.
 *  In this case, perform 2 lookups:  full mapped string is searched on CLASS_ENTITY ref entity type.
 * Simple class name with member part (after the last dot) removed is searched on CLASS_PAGE type.
 * 
 */
public class ClassMemberStrategy implements RefEntityLookupStrategy {
    private final String fMemberTopic;
    private final String fClassTopic;
    private final DocSetItem fDocSetItem;
    
    /**
     * The topic must not be null, because the class part is derived from it here.
     */
    public ClassMemberStrategy(String memberTopic, DocSetItem docSetItem){
        fMemberTopic = memberTopic;
        fDocSetItem = docSetItem;
        fClassTopic = findClassTopic(memberTopic);
    }
    
    /**
     * Strips the member part after the last dot, e.g. "Foo.bar" gives "Foo" and "a.b.c" gives
     * "a.b". Returns null when there is no dot or the dot is the first character, since no class
     * name precedes it.
     */
    private static String findClassTopic(String memberTopic){
        String classTopic = null;
        final int dotIndex = memberTopic.lastIndexOf('.');
        if (dotIndex > 0){
            final String objectName = memberTopic.substring(0, dotIndex);
            classTopic = objectName;
        }
        return classTopic;
    }
    
    @Override
    public List<ReferenceRequestInfo> getReferenceRequestInfos() {
        // The member lookup is always first; the class page lookup is added only when a class part
        // was found, so the list holds one or two entries.
        final List<ReferenceRequestInfo> refReqList = new ArrayList<>();
        final ReferenceRequestInfo classMemberRef = new ReferenceRequestInfo(fMemberTopic, RefTypeGroup.CLASS_ENTITY.getTypes(), fDocSetItem);
        refReqList.add(classMemberRef);
        
        if (fClassTopic != null){
            final ReferenceRequestInfo classRef = new ReferenceRequestInfo(fClassTopic, RefTypeGroup.CLASS_PAGE.getTypes(), fDocSetItem);
            refReqList.add(classRef);
        }
        
        return refReqList;
    }
}
