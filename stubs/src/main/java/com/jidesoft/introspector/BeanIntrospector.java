// Stand-in for the commercial grid library's bean introspector (com.jidesoft.introspector): makes properties of a bean, those named in an XML description (property elements with name, category and converter context), or else all its read-write properties.
package com.jidesoft.introspector;

public class BeanIntrospector {
    private final Class<?> fClass;
    private final java.util.Map<String, String> fCategories = new java.util.LinkedHashMap<String, String>();
    private final java.util.Map<String, String> fConverterContexts = new java.util.HashMap<String, String>();

    public BeanIntrospector(Class<?> beanClass, java.io.InputStream xml) throws java.beans.IntrospectionException {
        fClass = beanClass;
        if (xml != null) {
            try {
                org.w3c.dom.Document d = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
                org.w3c.dom.NodeList l = d.getElementsByTagName("property");
                for (int i = 0; i < l.getLength(); i++) {
                    org.w3c.dom.Element e = (org.w3c.dom.Element) l.item(i);
                    // Only the category and converter context of each property element are read in
                    // this stub; the library's introspector also takes other attributes, such as a
                    // display name or description.
                    fCategories.put(e.getAttribute("name"), e.getAttribute("category"));
                    fConverterContexts.put(e.getAttribute("name"), e.getAttribute("converterContext"));
                }
            } catch (Exception e) {
                throw new java.beans.IntrospectionException(e.getMessage());
            }
        }
    }

    public java.util.List<com.jidesoft.grid.Property> createPropertyList(Object bean) throws java.beans.IntrospectionException {
        java.util.List<com.jidesoft.grid.Property> result = new java.util.ArrayList<com.jidesoft.grid.Property>();
        for (java.beans.PropertyDescriptor pd : java.beans.Introspector.getBeanInfo(fClass).getPropertyDescriptors()) {
            if (pd.getReadMethod() == null || pd.getWriteMethod() == null) continue;
            if (!fCategories.isEmpty() && !fCategories.containsKey(pd.getName())) continue;
            BeanProperty p = new BeanProperty(bean, pd);
            p.setCategory(fCategories.get(pd.getName()));
            String context = fConverterContexts.get(pd.getName());
            if (context != null && !context.isEmpty()) p.setConverterContext(new com.jidesoft.converter.ConverterContext(context));
            result.add(p);
        }
        return result;
    }
}
