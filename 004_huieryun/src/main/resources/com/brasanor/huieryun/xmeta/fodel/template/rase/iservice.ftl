<#include "iservice3.ftl">
