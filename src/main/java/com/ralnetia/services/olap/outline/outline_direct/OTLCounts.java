package com.ralnetia.services.olap.outline.outline_direct;

import java.io.Serializable;

/**
 * The counts of an outline: dimensions (all, and standard ones, i.e. neither attribute nor
 * attribute calculation dimensions), members (all, real ones without shared members, and unique
 * names), comments, the largest member and comment blocks of its file, the alias tables with
 * their member and alias counts, and one OTLDimMap per dimension by dimension number - 1.
 */
class OTLCounts implements Serializable
{
    int m_ulDimensions;
    int m_ulStandardDims;
    int m_ulMembers;
    int m_ulRealMembers;
    long m_ulUniqueMemberNames;
    long m_ulComments;
    long m_ulCommentsEx;
    long m_ulMaxMemberBlock;
    long m_ulMaxCommentBlock;
    int m_ulAliasContexts;
    int[] m_ulAliasMembers;
    int[] m_ulAliases;
    OTLDimMap[] m_DimensionMaps;

    int getDimensions()
    {
        return m_ulDimensions;
    }

    void setDimensions(int ulDimensions)
    {
        m_ulDimensions = ulDimensions;
    }

    int getStandardDims()
    {
        return m_ulStandardDims;
    }

    void setStandardDims(int ulStandardDims)
    {
        m_ulStandardDims = ulStandardDims;
    }

    int getMembers()
    {
        return m_ulMembers;
    }

    void setMembers(int ulMembers)
    {
        m_ulMembers = ulMembers;
    }

    int getRealMembers()
    {
        return m_ulRealMembers;
    }

    void setRealMembers(int ulRealMembers)
    {
        m_ulRealMembers = ulRealMembers;
    }

    void setUniqueMemberNames(int ulUniqueMemberNames)
    {
        m_ulUniqueMemberNames = ulUniqueMemberNames;
    }

    void setComments(int ulComments)
    {
        m_ulComments = ulComments;
    }

    void setCommentsEx(int ulCommentsEx)
    {
        m_ulCommentsEx = ulCommentsEx;
    }

    void setMaxMemberBlock(int ulMaxMemberBlock)
    {
        m_ulMaxMemberBlock = ulMaxMemberBlock;
    }

    void setMaxCommentBlock(int ulMaxCommentBlock)
    {
        m_ulMaxCommentBlock = ulMaxCommentBlock;
    }

    void setAliasContexts(int ulAliasContexts)
    {
        m_ulAliasContexts = ulAliasContexts;
    }

    void setAliasMembers(int[] ulAliasMembers)
    {
        m_ulAliasMembers = ulAliasMembers;
    }

    void setAliases(int[] ulAliases)
    {
        m_ulAliases = ulAliases;
    }

    OTLDimMap[] getDimensionMaps()
    {
        return m_DimensionMaps;
    }

    void setDimensionMaps(OTLDimMap[] dimensionMaps)
    {
        m_DimensionMaps = dimensionMaps;
    }
}
